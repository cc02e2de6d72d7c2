// Seeds the catalogue (StickerPack and Artwork rows with their files) when it is empty.
const fs = require('fs');
const path = require('path');
const config = require('../config.json');

const base = 'http://127.0.0.1:' + config.port + '/parse';
const headers = { 'X-Parse-Application-Id': config.appId, 'X-Parse-Master-Key': config.masterKey };

async function call(method, url, body, type) {
  const res = await fetch(base + url, {
    method,
    headers: Object.assign({ 'Content-Type': type || 'application/json' }, headers),
    body: type ? body : body && JSON.stringify(body),
  });
  if (!res.ok) throw new Error(method + ' ' + url + ': ' + res.status + ' ' + (await res.text()));
  return res.json();
}

async function upload(name) {
  const type = name.endsWith('.pdf') ? 'application/pdf' : 'image/png';
  const file = await call('POST', '/files/' + name, fs.readFileSync(path.join(__dirname, name)), type);
  return { __type: 'File', name: file.name, url: file.url };
}

const packs = [
  { name: 'Shapes', order: 1, lockType: 'free', playStorePurchaseID: '', listing: 'pack_free.png',
    artworks: [{ filePng: 'red_circle.png' }, { filePDF: 'blue_square.pdf' }] },
  { name: 'Premium Shapes', order: 2, lockType: 'inapp', playStorePurchaseID: 'artwork_pack_premium',
    listing: 'pack_locked.png', artworks: [{ filePng: 'green_triangle.png' }, { filePng: 'orange_diamond.png' }] },
];

async function main() {
  // A row is looked for rather than counted: on PostgreSQL an unfiltered count is an estimate.
  const existing = await call('GET', '/classes/StickerPack?limit=1');
  const file = existing.results.length > 0 && existing.results[0].listingImageFile;
  if (file && (await fetch(file.url)).ok) {
    console.log('catalogue already seeded');
    return;
  }
  // files/ lives in the checkout and the database outlives it: rows whose files are gone go.
  for (const cls of ['Artwork', 'StickerPack']) {
    for (const row of (await call('GET', '/classes/' + cls + '?limit=1000')).results) {
      await call('DELETE', '/classes/' + cls + '/' + row.objectId);
    }
  }
  for (const p of packs) {
    const pack = await call('POST', '/classes/StickerPack', {
      name: p.name, order: p.order, lockType: p.lockType,
      playStorePurchaseID: p.playStorePurchaseID, listingImageFile: await upload(p.listing),
    });
    for (const a of p.artworks) {
      const row = { pack: { __type: 'Pointer', className: 'StickerPack', objectId: pack.objectId } };
      for (const key of Object.keys(a)) row[key] = await upload(a[key]);
      await call('POST', '/classes/Artwork', row);
    }
    console.log('seeded pack ' + p.name);
  }
}

main().catch((e) => { console.error(e.message); process.exit(1); });
